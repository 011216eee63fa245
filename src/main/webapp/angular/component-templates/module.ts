import { NgModule } from '@angular/core';
import { CommonModule } from '@angular/common';
import { FormsModule } from '@angular/forms';
import { <COMP_NAME> } from '<COMP_PATH>';
import { <SERVICE_COMP_NAME> } from '<SERVICE_COMP_PATH>';

@NgModule({
	imports: [CommonModule, FormsModule],
	declarations: [<COMP_NAME>],
	providers: [<SERVICE_COMP_NAME>],
	exports: [<COMP_NAME>]
})
export class <MODULE_PATH> { }
