import { Injectable } from '@angular/core';
import { HttpClient } from '@angular/common/http';

@Injectable()
export class <SERVICE_COMP_NAME> {
	readonly objName = '<OBJ_NAME>';

	constructor(private http: HttpClient) { }
}
